/*
 * Puts one entry into a HashMap and prints the value read back by the same key.
 */
package cn.com.fentara.android.test;

import java.util.HashMap;
import java.util.Map;

public class TestMap {

    public static void main(String[] args) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("111", "111");
        
        System.out.println("key2: "+maps.get("111"));
    }
}
