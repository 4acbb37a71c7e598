// Stand-in for the maker's com.talrinor.network library (not available here): maps parameter classes to actions and builds requests.
package com.talrinor.network.protocol;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Actions by parameter class, shared by all groups. Adding a class again replaces its action.
 */
public class CPProtocolGroup {
    private static final Map<Class<?>, CPProtocolAction> actions =
            new ConcurrentHashMap<Class<?>, CPProtocolAction>();
    private static final Gson gson = new Gson();

    public static void addAction(Class<? extends RequestParam> paramClass, CPProtocolAction action) {
        actions.put(paramClass, action);
    }

    /**
     * The action of paramClass or of its nearest registered superclass.
     *
     * @throws IllegalArgumentException when none is registered
     */
    public CPProtocolAction getAction(Class<?> paramClass) {
        for (Class<?> c = paramClass; c != null; c = c.getSuperclass()) {
            CPProtocolAction action = actions.get(c);
            if (action != null) {
                return action;
            }
        }
        throw new IllegalArgumentException("No protocol action for " + paramClass.getName());
    }

    public Request buildRequest(RequestParam param) throws UnsupportedEncodingException {
        return buildRequest(param, param);
    }

    /**
     * JSON POST of bodyParam to the action of actionParam's class.
     */
    public Request buildRequest(RequestParam actionParam, RequestParam bodyParam)
            throws UnsupportedEncodingException {
        CPProtocolAction action = getAction(actionParam.getClass());
        byte[] body = gson.toJson(bodyParam).getBytes("UTF-8");
        return new Request(action.getUrl(), body, Request.CONTENT_TYPE_JSON, action.getResponseClass());
    }
}
