/*
 * Fills a new LevelNode from eight integer fields of the response, with no TagCode check. The
 * result is 0 when every read finishes and -1 when any step throws, and in that case getLevelInfo
 * returns null.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.LevelNode;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class UserLevelParser extends ResponseParser{
	
	private LevelNode levelInfo;

	@Override
    public long parse(String jsonString)
    {
        try
        { 
        	json = NBSJSONObjectInstrumentation.init(jsonString);
        	// Each parse replaces the node from any earlier call.
        	levelInfo = new LevelNode();
        	levelInfo.setLevel(readInt("level"));
        	levelInfo.setLevelValue(readInt("levelValue"));
        	levelInfo.setMinValue(readInt("minValue"));
        	levelInfo.setMaxValue(readInt("maxValue"));
        	levelInfo.setConsum(readInt("consum"));
        	levelInfo.setEarn(readInt("earn"));
        	levelInfo.setLive(readInt("live"));
        	levelInfo.setWatch(readInt("watch"));
        	
        	return 0;
        }
        catch (Exception e)
        {
        	levelInfo = null;
        	
            e.printStackTrace();
            return -1;
        }
    }

	public LevelNode getLevelInfo() {
		return levelInfo;
	}
}
