package com.galmeto.meshow.room.sns.httpparser;

/**
 * The answer to a change of the private-message settings (ImSettingRequest): only TagCode.
 */
public class ImSettingParser extends ResultCodeParser {
}
