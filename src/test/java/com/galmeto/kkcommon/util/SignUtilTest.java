package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The request signature: the same parameters in any order sign alike, the signature field itself
 * is left out, and a changed value changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignUtilTest {

    @Test
    public void signatureDependsOnNamesAndValuesOnly() throws Exception {
        JSONObject a = new JSONObject().put("userId", 10001).put("FuncTag", 51020303);
        JSONObject b = new JSONObject().put("FuncTag", 51020303).put("userId", 10001).put("sv", "old");
        assertEquals(SignUtil.getSign(a), SignUtil.getSign(b));
        assertEquals(AppUtil.md5("FuncTag=51020303&userId=10001"), SignUtil.sign(a));
        assertNotEquals(SignUtil.getSign(a), SignUtil.getSign(new JSONObject().put("userId", 10002).put("FuncTag", 51020303)));
    }
}
