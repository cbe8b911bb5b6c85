/*
 * Turns merchant input into a Map. A Map is returned as it is, a servlet request is copied
 * parameter by parameter, and any other type is rejected.
 */
package com.evrera.api.util;

import com.evrera.api.exception.ParameterCheckException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DataUtil {

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map getData(Object obj) {
        // Null input fails at once with an unchecked RuntimeException.
        if (obj == null) {
            throw new RuntimeException("[UMF SDK] 商户请求对象为NULL");
        } else if (obj instanceof Map) {
            // The same reference is returned uncast and uncopied, so later changes affect the
            // caller's map.
            return (Map) obj;
        } else if (obj instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) obj;
            Map fieldMap = new HashMap();
            Enumeration names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // getParameter returns only the first value of a repeated parameter. Values are
                // trimmed, so " 100 " becomes "100".
                String values = request.getParameter(name);
                if (values != null) {
                    values = values.trim();
                }
                fieldMap.put(name, values);
            }
            return fieldMap;
        } else {
            throw new ParameterCheckException("[UMF SDK] 数据集合只支持java.util.Map 和 javax.servlet.http.HttpServletRequest");
        }
    }

}
