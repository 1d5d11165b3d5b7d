/*
 * Declares one new Long scripting variable, available after the tag ends, named by the tag's id
 * attribute.
 */
package com.cj.search;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class longVariable extends TagExtraInfo {


 public longVariable(){
  super();
 }

 public VariableInfo[] getVariableInfo(TagData data){
 String s=data.getAttributeString(SearchConst.ID);
 // Without an id value, no variable is declared.
 if(s==null) return null;

 VariableInfo v = new VariableInfo(s,"java.lang.Long",true,VariableInfo.AT_END);
  return new VariableInfo[] { v } ;
 }

}
