package com.cj.search;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

public class countItemsTag extends TagSupport
                           implements SearchConst {

 public countItemsTag(){
  super();
 }

 /**
  * Stores the number of items as a Long page attribute named by id: the variable that
  * longVariable declares. Without id nothing is set.
  */
 public int doEndTag(){
  if(id==null) return EVAL_PAGE;
  HttpServletRequest req=(HttpServletRequest)pageContext.getRequest();
  Vector items=(Vector)req.getAttribute(SEARCHPACKAGE);
  long n=0;
  if(items!=null) n=items.size();
  pageContext.setAttribute(id,new Long(n),pageContext.PAGE_SCOPE);
  return EVAL_PAGE;
 }

}
