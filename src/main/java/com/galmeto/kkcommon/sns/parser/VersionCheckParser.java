/*
 * Reads the latest version details and a check result from a response whose TagCode is 0, and
 * keeps them for the getters. Any other code is returned before the fields are touched, so they
 * keep their values from an earlier parse.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class VersionCheckParser extends ResponseParser
{
    @Override
    public long parse(String jsonString)
    {
    	long ret = -1;
        try
        {
            json = NBSJSONObjectInstrumentation.init(jsonString);
            String retString = readString("TagCode");
            // If readString gives null, the result stays -1 and takes the early return below.
            if (retString != null)
                ret = Long.parseLong(retString);
            if (ret != 0)
            {
                return ret;
            }
            // An exception part way through returns 0, with only the fields before it updated.
            latestVersionCode = readInt("latestVersionCode");
            latestVersionName = readString("latestVersionName");
            latestVersionDesc = readString("latestVersionDesc");
            // The key is spelled latestVersionURL, in capitals, unlike the field.
            latestVersionUrl = readString("latestVersionURL");
            checkResult = readInt("checkResult");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public String getLatestVersionUrl()
    {
        return latestVersionUrl;
    }

    public int getLatestVersionCode()
    {
        return latestVersionCode;
    }

    public String getLatestVersionDesc()
    {
        return latestVersionDesc;
    }

    public String getLatestVersionName()
    {
        return latestVersionName;
    }

    public int getCheckResult()
    {
        return checkResult;
    }

    private int latestVersionCode;
    private String latestVersionName;
    private String latestVersionDesc;
    private String latestVersionUrl;
    private int checkResult;
}
