/*
 * Scans markup for div tags only and reports unbalanced ones. getUnclosedTags returns two lists:
 * [0] holds closing divs with no earlier opening, and [1] holds opening divs not yet closed. check
 * is true only when [0] is empty and [1] has no non-null entry. fix prepends an opening tag for
 * each entry of [0] and appends closing tags for [1], both walked in reverse. For example,
 * "</div>a<div>" fails check and is fixed to "<div></div>a<div></div>".
 */
package com.gartetor.scholarship.util;

public class TagsChecker {

	public static boolean check(String str){
		boolean flag = false;
		TagsList[] list = getUnclosedTags(str);
		if(list[0].size()!=0){
			return flag;
		}else{
			for(int i=0;i<list[1].size();i++){
				if(list[1].get(i)==null){
					continue;
				}else{
					return flag;
				}
			}
		}
		return true;
	}
	
	public static String fix(String str){
		StringBuilder builder = new StringBuilder();
		TagsList[] list = getUnclosedTags(str);
		for(int i=list[0].size()-1;i>-1;i--){
			builder.append("<"+list[0].get(i)+">");
		}
		builder.append(str);
		for(int i=list[1].size()-1;i>-1;i--){
			String tag = list[1].get(i);
			if(tag==null){
				continue;
			}else{
				builder.append("</"+list[1].get(i)+">");
			}
		}
		return builder.toString();
	}
	
	private static TagsList[] getUnclosedTags(String str){
		boolean quoteFlag = false;
		StringBuilder builder = new StringBuilder();
		TagsList[] ret = {new TagsList(), new TagsList()};
		// The index is advanced inside the body, since tag and quote handling consume several
		// characters per pass.
		for(int i=0; i < str.length();){
			char ch = str.charAt(i++);
			// quoteFlag is false on entry, so every quote character outside a tag skips ahead to
			// the next identical quote, and tags inside quoted text are ignored; an unterminated
			// quote skips the rest of the input.
			if(ch=='"' || ch=='\''){
				if(quoteFlag){
					quoteFlag = false;
				}else{
					quoteFlag = true;
				}
				if(quoteFlag){
					// 跳过引号内的内容
					while(i < str.length()){
						if(str.charAt(i++)==ch){
							break;
						}
					}
					quoteFlag = false;
				}
				continue;
			}
			// A '<' as the last character is ignored.
			if(ch=='<' && i < str.length()){
				ch = str.charAt(i++);
				// The closing name is everything up to '>', so "</div >" does not count as a div;
				// a closing div that cannot be removed from the open list is recorded as
				// unmatched.
				if(ch=='/' && i < str.length()){
					ch = str.charAt(i++);
					while(i < str.length() && ch != '>'){
						builder.append(ch);
						ch = str.charAt(i++);
					}
					if(builder.toString().equals("div")){
						if(!ret[1].remove(builder.toString())){
							ret[0].add(builder.toString());
						}
					}
					builder.delete(0, builder.length());
				}else{
					char temp = ch;
					// The opening name stops at a space or '>', so "<div/>" reads as "div/" and is
					// not counted; temp trails one character behind ch.
					while(i < str.length() && ch != ' ' && ch != '>'){
						builder.append(ch);
						temp = ch;
						ch = str.charAt(i++);
					}
					if(builder.toString().equals("div")){
						// Walks the attributes to '>' while skipping quoted values, so a '>'
						// inside an attribute value does not end the tag.
						while(i < str.length() && ch != '>'){
							temp = ch;
							ch = str.charAt(i++);
							if(ch == '"' || ch == '\''){
								if(quoteFlag){
									quoteFlag = false;
								}else{
									quoteFlag = true;
								}
								if(quoteFlag){
									while(i < str.length()){
										if(str.charAt(i++)==ch){
											break;
										}
									}
									if(i < str.length()){
										ch = str.charAt(i++);
									}
									quoteFlag = false;
								}
							}
						}
						// 非自闭合的开始标签
						if(temp != '/' && ch == '>'){
							ret[1].add(builder.toString());
						}
					}
					builder.delete(0, builder.length());
				}
			}
		}
		return ret;
	}
}
