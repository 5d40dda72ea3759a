package com.selsarix.mitee.config;

import com.selsarix.mitee.http.data.config.PolicyConfigBody;

/**
 * The online configuration last fetched through PolicyApi; null until one arrives.
 */
public class PolicyConfigHolder {
    private static volatile PolicyConfigBody policy;

    public static PolicyConfigBody getPolicy() {
        return policy;
    }

    public static void setPolicy(PolicyConfigBody config) {
        policy = config;
    }
}
