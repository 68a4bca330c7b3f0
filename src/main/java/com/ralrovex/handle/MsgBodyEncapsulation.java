/*
 * Fills a message template's placeholders: a brace pair whose first inner character is c becomes
 * the target's name, and one starting with s becomes the signature from the default preferences,
 * which falls back to the default given in the getString call.
 */
package com.ralrovex.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MsgBodyEncapsulation {
	private Context ctx;
	public MsgBodyEncapsulation(Context ctx){
		this.ctx=ctx;
	}
	public String encapsulationMsg(String targetName,String msgContent){
	
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(ctx);
		String signature=preferences.getString("signature", "示例公司");
		// At most two placeholders are replaced. Example: "Hi {c}, {s}" with name Tom gives "Hi
		// Tom, " plus the signature; a brace pair with any other letter is found again on the
		// second pass, so the text stays unchanged.
		for(int i=0;i<2;i++){
			StringBuilder sb=new StringBuilder(msgContent);
			int first=sb.indexOf("{");
			int last=sb.indexOf("}");
			//没有占位符时不做替换
			if(first<0||last<=first){
				break;
			}
			if(sb.substring(first+1, first+2).equals("c")){
				sb.replace(first, last+1, targetName);
			}else if(sb.substring(first+1, first+2).equals("s")){
				sb.replace(first, last+1, signature);
			}
			msgContent=sb.toString();
		}
		return msgContent;
		
	}
	
}
