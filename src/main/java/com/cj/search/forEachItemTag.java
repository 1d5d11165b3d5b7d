/*
 * JSP body tag that repeats its body for the ItemBean results in the request attribute
 * SEARCHPACKAGE, from the 1-based position from up to position to. Before each pass, setVars
 * copies url, title, lastModified and size into page scope, where the variables declared by
 * itemVars read them. The output of all passes collects in the body buffer and is written out once
 * after the last pass. from, to and items are reset after each use.
 */
package com.cj.search;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class forEachItemTag extends BodyTagSupport
                            implements SearchConst {

 private int from=0;

 private int to=0;

 Vector items;

 private int current;

 public forEachItemTag(){
  super();
 }

 public void setFrom(int from) {
 this.from=from;
 }

 public void setFrom(String n){
  try{
	from=Integer.parseInt(n);
  }catch(Exception e){
	// -1 is treated like 0 by doStartTag, so looping starts at the first item.
	from=-1;
  }
 }

 public String getFrom() {
  return ""+from;
 }

 public void setTo(int to) {
 this.to=to;
 }

 public void setTo(String n){
  try{
	to=Integer.parseInt(n);
  }catch(Exception e){
	// -2 is nonzero and below any from the string setter leaves, so doStartTag then skips the
	// body.
	to=-2;
  }
 }

 public String getTo() {
 return ""+to;
 }


 public int doStartTag(){

  // A to of 0 sets no upper limit.
  if(to!=0 && from>to) return SKIP_BODY;
  HttpServletRequest req=(HttpServletRequest)pageContext.getRequest();
  items=(Vector)req.getAttribute(SEARCHPACKAGE);
  if(items==null) return SKIP_BODY;
  if(items.size()==0) return SKIP_BODY;

   if(from>0){
	// from is 1-based: from=3 starts at index 2.
	current=from-1;
   } else current=0;
   if(current>=items.size()) return SKIP_BODY;
   //set context vars
	setVars((ItemBean)items.elementAt(current));
	return EVAL_BODY_TAG;
 }

 public int doAfterBody()
 throws JspException {
  boolean needMore=true;
   current++;
   if(current>=items.size()) {
	needMore=false;
   } else
   if(to>0) if(current>=to) needMore=false;
   if(needMore){
    setVars((ItemBean)items.elementAt(current));
    return EVAL_BODY_TAG;
   } else {
	try{
    // Runs once, after the last pass.
    bodyContent.writeOut(bodyContent.getEnclosingWriter());
    return SKIP_BODY;
	} catch(Exception e){
		throw new JspException(e.getMessage());
	}
   }

 }

 public int doEndTag(){
  // current is not reset here because doStartTag always sets it before use.
  dropData();
  return EVAL_PAGE;
 }

 public void release(){
  dropData();
 }

 private void dropData(){
  from=0;
  to=0;
  items=null;
 }

 private void setVars(ItemBean b){
  pageContext.setAttribute("url",b.getUrl(),pageContext.PAGE_SCOPE);
  pageContext.setAttribute("title",b.getTitle(),pageContext.PAGE_SCOPE);
  pageContext.setAttribute("lastModified",b.getLastModified(),pageContext.PAGE_SCOPE);
  // Wrapped in Long to match the type itemVars declares for size.
  pageContext.setAttribute("size",new Long(b.getSize()),pageContext.PAGE_SCOPE);
 }


}
