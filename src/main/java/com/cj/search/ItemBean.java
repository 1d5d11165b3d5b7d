/*
 * Describes one file found by the search as a result entry with a web address, title,
 * last-modified date and size in kilobytes. The four-argument constructor reads the file's date
 * and length from disk, then fills url and title through the static helpers, which can also be
 * called without an instance. getURL cuts the root directory off the file path, turns backslashes
 * into slashes and joins the rest onto the web root. getTitle reads the text between the first
 * TITLE tags of the file's head and falls back to getURL when none is found. The wml flag escapes
 * '$' and '&' for WML output.
 */
package com.cj.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Date;

public class ItemBean implements Serializable, SearchConst {

// file name (full path)
 private String fileName;

// root directory
 private String rootDirectory;

// file name (decorated)
 private String url;

// last modified
 private Date lastModified;

// file size in k-bytes
 private long size;

// file title
 private String title;

// web root
 private String webURL;

 public ItemBean() {
}

 public ItemBean(String fileName, String rootDirectory,
                 String webURL, boolean wml){
  this.fileName=fileName;
  this.rootDirectory=rootDirectory;
  this.webURL=webURL;

  File f=new File(fileName);
  // File.lastModified gives 0 for a missing file, so such an entry gets the 1970 epoch date.
  lastModified=new Date(f.lastModified());
  // Integer division plus one, so the size is never 0: 0 bytes gives 1, 1500 gives 2, and an exact
  // 1024 also gives 2.
  size=(f.length()/1024)+1;
  url=getURL(fileName,rootDirectory,webURL,wml);
  title=getTitle(fileName,rootDirectory,webURL,wml);
 }

 public void setUrl(String url){
  this.url=url;
 }

 public String getUrl(){
  return url;
 }

 public void setTitle(String title){
  this.title=title;
 }

 public String getTitle(){
  return title;
 }

 public void setFileName(String fileName){
  this.fileName=fileName;
 }

 public String getFileName(){
  return fileName;
 }

 public void setRootDirectory(String rootDirectory){
  this.rootDirectory=rootDirectory;
 }

 public String getRootDirectory(){
  return rootDirectory;
 }

 public void setSize(long size){
  this.size=size;
 }

 public long getSize(){
  return size;
 }

 public void setLastModified(Date lastModified){
  this.lastModified=lastModified;
 }

 public Date getLastModified(){
  return lastModified;
 }

 public static String getURL(String fileName,
                             String rootDirectory,
			     String webURL, boolean wml) {
  String outTxt=fileName.substring(rootDirectory.length());
  outTxt=replaceWeb(outTxt);
  String webNew=webURL;
  if(!webNew.endsWith("/")) webNew=webNew+"/";
  // Drops one leading separator so the joined URL has a single slash after the web root.
  if(outTxt.startsWith("/") || outTxt.startsWith("\\"))
  outTxt=outTxt.substring(1);
  outTxt=webNew+outTxt;
  if(wml) return replaceWml(outTxt); else return outTxt;
 }

 public static String replaceWml(String s){
  StringBuffer b=new StringBuffer("");
 for(int i=0; i<s.length(); i++) {
  char c=s.charAt(i);
  // WML treats '$' as the start of a variable reference, so a literal one is written as "$$", and
  // '&' becomes an entity.
  if (c=='$') b.append("$$"); else
  if (c=='&') b.append("&amp;"); else
   b.append(c);
 }
 return b.toString();
}

 public static String replaceWeb(String s){
  StringBuffer b=new StringBuffer("");
 for(int i=0; i<s.length(); i++) {
  char c=s.charAt(i);
  if (c=='\\') b.append("/"); else b.append(c);
 }
 return b.toString();
}

 public static String getTitle(String fileName, String rootDirectory,
 	                       String webURL, boolean wml) {
  String result="";
  BufferedReader in=null;
  try{
   in=new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
   String txt="";
   int pos;
   // The search is case-insensitive on the upper-cased copy and stops at BODY or /HEAD, so a title
   // after the head is ignored.
   while((txt=in.readLine())!=null){
    txt=txt.trim();
    String txtU=txt.toUpperCase();
    if((pos=txtU.indexOf("<TITLE>"))>=0) {
     // Nothing follows the tag on this line, so the title is taken from the next line; if the file
     // ends there, readLine gives null and the exception leaves result empty.
     if(pos+7==txtU.length()) {
       txt=in.readLine().trim();
     } else {
      txt=txt.substring(pos+7).trim();
     }//if
     pos=txt.toUpperCase().indexOf("</TITLE>");
     // Without a closing tag on the same line, the whole rest of the line becomes the title.
     if(pos<0) result=txt; else result=txt.substring(0,pos);
     break;
    } else if(txtU.indexOf("<BODY>")>=0 || txtU.indexOf("</HEAD>")>=0) break;
   }//while
   in.close();
  } catch(Exception e){
   try{ if(in!=null) in.close(); } catch(Exception e2){}
  }

  // An empty title, e.g. "<title></title>", also falls back to the URL.
  if(result.length()==0){
   result=getURL(fileName,rootDirectory,webURL,wml);
  }//if
  return result;
 }


}
