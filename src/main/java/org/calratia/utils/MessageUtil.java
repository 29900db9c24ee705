/*
 * A message helper holding a private count field and a no-argument parser method.
 */
package org.calratia.utils;

/**
 * 消息处理工具类
 */
public class MessageUtil {
    private int count = 0;
    public void parser() {
        
    }

}
