/*
 * Parses a response that carries a TagCode and a goldCoin amount. The TagCode is returned as the
 * result and the amount is kept in a public field.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class GoldCoinParser extends ResponseParser {

	public long goldCoin;
	
	@Override
	public long parse(String jsonString) {
		 long ret = -1;
		 
		        try {
		            json = NBSJSONObjectInstrumentation.init(jsonString);
		            if (json.has("TagCode")) {
		                String retString = json.getString("TagCode");
		                if (retString != null) {
		                    // A TagCode that is not a number throws here, so the catch leaves the
		                    // result at -1 and goldCoin is not read.
		                    ret = Long.parseLong(retString);
		                }
		                // goldCoin is read whatever the TagCode value is, including non-zero
		                // codes.
		                goldCoin= readLong("goldCoin");
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return ret;
	}

}
