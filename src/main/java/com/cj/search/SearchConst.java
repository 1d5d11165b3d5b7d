/*
 * Holds the shared keys, default values and numeric codes of the search package, which classes
 * implement to use them without a prefix.
 */
package com.cj.search;

public interface SearchConst{


 /**
  * Request attribute under which forEachItemTag looks up the Vector of ItemBean results.
  */
 String SEARCHPACKAGE="srchpckgcj2004";
 String VERSION="ver. 2.4";
 String CPR="&nbsp;&copy;&nbsp;<a href=\"mailto:info@examplesoft.example\">Examplesoft</a> 2000-2002 ";

 /**
  * Fields of an interface are always public static final, so the static modifier here changes
  * nothing.
  */
 static String SEARCHCONFIGS="srchcnfgs2004";
 static String CONFIG="conf";

 static String PAGE="page";
 static String PAGES="pages";
 static String ROOT="root";
 static String WEB="web";
 static String FIELD="FIELD";
 static String EXT="ext";
 static String NOTFOUND="notfound";
 static String BGCOLOR="bgcolor";
 static String FGCOLOR="forecolor";
 static String FACE="face";
 static String SIZE="size";
 static String TITLE="title";
 static String ENCODING="encoding";
 static String OPEN="open";
 static String WINDOW="window";
 static String TMP="tmp";
 static String HEADER="header";
 static String FOOTER="footer";
 static String EXCLUDE="exclude";
 /**
  * Tag attribute that longVariable reads to name its scripting variable.
  */
 static String ID="id";
 static String TEMPLATE1="template1";
 static String TEMPLATE2="template2";
 static String TEMPLATE3="template3";
 static String SKIPTAGS="skiptags";
 static String CHARSET="charset";
 static String FORWARD="forward";

 static String DEFBGCOLOR="#FFFFFF";
 static String DEFFGCOLOR="#000000";
 static String DEFENCODING="ISO-8859-1";
 static String DEFOPEN="0";
 static String DEFSKIPTAGS="0";
 static String DEFROOT=".";
 static String DEFWEB="http://";
 static String DEFFIELD="search";
 /**
  * Each extension appears in lower and upper case, with a comma at both ends of the list.
  */
 static String DEFEXT=",htm,html,jsp,shtml,HTM,HTML,JSP,SHTML,";
 static String DEFPAGE="30";
 static String DEFPAGES="10";
 static String DEFTITLE="Examplesoft search";
 static String EDITED="edited";


 /**
  * Four distinct codes, 0 to 3.
  */
 int NEED_UPPER=0;
 int CANBE=1;
 int NEED=2;
 int NONEED=3;

 int MAX_WML=800;

 int HOW_LONG=6;


}
