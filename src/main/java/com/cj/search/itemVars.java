/*
 * Declares four new scripting variables, url, title, lastModified and size, visible only inside
 * the tag body; their types match the values forEachItemTag.setVars stores.
 */
package com.cj.search;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class itemVars extends TagExtraInfo {

 public itemVars(){
  super();
 }

 public VariableInfo[] getVariableInfo(TagData data){

  VariableInfo uv = new VariableInfo("url","java.lang.String",true,VariableInfo.NESTED);
  VariableInfo tv = new VariableInfo("title","java.lang.String",true,VariableInfo.NESTED);
  VariableInfo lv = new VariableInfo("lastModified","java.util.Date",true,VariableInfo.NESTED);
  VariableInfo sv = new VariableInfo("size","java.lang.Long",true,VariableInfo.NESTED);

  return new VariableInfo[] { uv,tv,lv,sv} ;
 }

}
