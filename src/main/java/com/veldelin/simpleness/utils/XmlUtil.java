/*
 * Reads an update description from an XML stream with Android's pull parser and returns its values
 * in a five-slot array: 0 version, 1 versionName, 2 url, 3 apkName, 4 updateContent. Tags are
 * matched by exact name at any depth. A tag that does not appear leaves its slot null, and a
 * repeated tag keeps its last value.
 */
package com.veldelin.simpleness.utils;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/** 
 * 描述：使用Android内置的PULL解析器对XML解析。
 * 更新版本
 *	<?xml version="1.0" encoding="UTF-8"?>
 *	<update>
 *		<version>1(版本号)</version>
 *		<url>（最新版本下载地址）</url>
 *		<apkName>apkName.apk(自定义的APK名称)</apkName>
 *		<updateContent>此处显示此次新版本的更新内容</updateContent>
 *	</update>
 * */  
public class XmlUtil {  

    //下面我们通过解析XML文件来获取序列化后的数据   
          
    /** 
     * 获取流 is
     */  
    public static String[] updateXml(InputStream is) throws Exception{ 
    	XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
        parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式  
          
        String version = null;  
        String versionName = null;  
        String url = null;  
        String apkName = null;
        String updateContent = null;
        String[] update = null;  
          
          
        int eventType = parser.getEventType();  
        while (eventType != XmlPullParser.END_DOCUMENT) {  
        	switch (eventType) {
            case XmlPullParser.START_DOCUMENT:  
                // START_DOCUMENT is the parser's first event, so the array exists before any
                // START_TAG writes into it.
                update = new String[5];  
                break;  
                  
            case XmlPullParser.START_TAG:  
            	if( parser.getName().equals("version") ){  
            		// Advances to the event inside the element and reads its text; for
            		// <version>1</version> slot 0 becomes "1".
            		parser.next();
                    version = parser.getText();  
                    update[0] = version;  
                }
                else if( parser.getName().equals("versionName") ){  
                	parser.next();
                    versionName = parser.getText();  
                    update[1] = versionName;  
                }
                else if( parser.getName().equals("url") ){  
                	parser.next();
                    url = parser.getText();  
                    update[2] = url;  
                }
                else if( parser.getName().equals("apkName") ){  
                	parser.next();
                    apkName = parser.getText();  
                    update[3] = apkName;  
                }
                else if( parser.getName().equals("updateContent") ){  
                	parser.next();
                    updateContent = parser.getText();  
                    update[4] = updateContent;  
                }
                break;
            default:  
                break;  
            }
        	// Reads on to END_DOCUMENT; malformed XML makes next throw, and the exception
        	// propagates to the caller.
        	eventType = parser.next();  
        }    
        
        return update;    
    }  
  
    
}
