/*
 * Holds one query parameter as a public key and value pair, with a static helper that joins a list
 * of pairs into a query string.
 */
package code.common.controller.httprequest;

import java.util.List;

public class MyHttpParameters {

    public String key;
    public String value;

    public MyHttpParameters(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Appends "key=value" for each item, adding "&" after every item but the last, so
     * [("a","1"),("b","2")] yields "a=1&b=2". An empty list yields "".
     */
    public static String parameterstoString(List<MyHttpParameters> p) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < p.size(); i++) {
            MyHttpParameters item = p.get(i);
            if (i < p.size() - 1) {
                stringBuffer.append(item.key + "=" + item.value + "&");
            } else {
                stringBuffer.append(item.key + "=" + item.value);
            }
        }
        return stringBuffer.toString();
    }

}
