/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase), which no registry
 * serves: the configuration it is started with.
 */
package com.adjust.sdk.purchase;

public class ADJPConfig {

    final String appToken;
    final String environment;
    ADJPLogLevel logLevel = ADJPLogLevel.INFO;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
