/*
 * Returns the upper-case index letter for a contact name, taken from its first character; null or
 * empty names give #.
 */
package com.ralrovex.handle;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinLetterHelper {
	//汉字转换成拼音首字母
	public static String getPinyinFirstLetter(String name){
		String firstletter="#";
		HanyuPinyinOutputFormat defaultFormat=new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		if(name!=null&&name.length()>0){
			char initial=name.charAt(0);
			// ASCII letters, digits and underscore are kept as they are; other characters are
			// looked up in pinyin4j, using the first reading without tone. Examples: "abc" gives
			// A, a name starting with 张 gives zhang and then Z, and "!x" has no pinyin so stays #.
			if((initial>='A'&&initial<='Z')||
					(initial>='a'&&initial<='z')||
					(initial>='0'&&initial<='9')||
					initial=='_'){
				firstletter=initial+"";
			}else{
				try{
					String[] pinyin=PinyinHelper.toHanyuPinyinStringArray(initial, defaultFormat);
					//非汉字字符没有拼音，保留"#"
					if(pinyin!=null&&pinyin.length>0){
						firstletter=pinyin[0];
					}
				}catch(BadHanyuPinyinOutputFormatCombination e){
					e.printStackTrace();
				}
			}
			// Upper-casing and then keeping only the first character turns a whole syllable into
			// its initial.
			firstletter=firstletter.toUpperCase();
			char[] firstChar={firstletter.charAt(0)};
			firstletter=new String(firstChar);
		}
		return firstletter;
	}
}
