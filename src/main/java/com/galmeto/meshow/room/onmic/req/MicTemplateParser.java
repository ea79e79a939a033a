/*
 * Turns the mic-template response body into a TempBean with Gson and exposes it through the public
 * template field. isSuccess is judged separately, from the base ResponseParser's code being 0.
 */
package com.galmeto.meshow.room.onmic.req;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 连麦模板接口
 */
@NBSInstrumented
public class MicTemplateParser extends ResponseParser {

    public TempBean template;

    @Keep
    public static class TempBean {
        public List<MicTemplateManager.Template> templates;
    }

    @Override
    public boolean isSuccess() {
        return getCode() == 0L;
    }

    @Override
    public long parse(String json) {
        LogUtil.log("xqy", "template json =" + json);
        // A null or empty body and any Gson failure both return -1 and leave template as it was; 0
        // means template was assigned.
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            template = NBSGsonInstrumentation.fromJson(new Gson(), json, TempBean.class);
        } catch (Exception e) {

            return -1;
        }

        return 0;
    }
}
