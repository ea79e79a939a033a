package com.galmeto.bangim.common.util;

/**
 * The IM module's log calls under the name some callers give them: LogUtil's.
 */
public class ImLogger extends LogUtil {
}
