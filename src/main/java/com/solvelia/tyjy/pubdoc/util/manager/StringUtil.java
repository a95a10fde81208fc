/*
 * Text helpers: an emptiness check that also treats the literal "null" as empty, truncation with a
 * trailing ellipsis, and HTML stripping. The stripping removes script and style blocks, then all
 * tags, then all whitespace.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
		
		/**
		 * 值不为空时返回true
		 * @param vals
		 * @return
		 */
		public static boolean isNotNull(String vals){
			
			// The check ignores case, so "NULL" and "Null" also count as empty, while
			// whitespace-only text such as " " counts as not empty.
			if(vals==null||vals.equals("")||vals.toLowerCase().equals("null")){
				return false;
			}else{
				return true;
			}
		}
	/** 
     * FormateToDot  
     * @param input 
     * @param len 截取长度 
     * @return  超过长度省略号显示 
     */  
    public static String FormateToDot(String input,int len){  
        String output = "";  
        // e.g. "abcdef" with len 4 gives "abcd..."; input no longer than len comes back unchanged.
        // A null input throws.
        if(input.length()>len){  
            output = input.substring(0,len)+"...";  
        }else{  
            output = input;  
        }  
        return output;  
    }
    
    
    public static String delHTMLTag(String htmlStr) { 
    	
    	if(htmlStr==null){
    		return "";
    	}
    	
        String regEx_script="<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
        String regEx_style="<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
        String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式
         
        Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);  
        Matcher m_script=p_script.matcher(htmlStr); 
        // Script and style blocks are removed together with their contents before the general tag
        // pass, which would otherwise leave their inner text behind.
        htmlStr=m_script.replaceAll(""); //过滤script标签 
         
        Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);  
        Matcher m_style=p_style.matcher(htmlStr); 
        htmlStr=m_style.replaceAll(""); //过滤style标签 
         
        Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);  
        Matcher m_html=p_html.matcher(htmlStr); 
        htmlStr=m_html.replaceAll(""); //过滤html标签 
        // The \s* alternative matches every whitespace run, so spaces inside the text are removed
        // too; e.g. "<p>a b</p>" becomes "ab".
        htmlStr=htmlStr.replaceAll("\\s*|\t|\r|\n", "");
        return htmlStr.trim(); //返回文本字符串 
    }
}
