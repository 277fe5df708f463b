/*
 * Describes one server request: a method code, a relative endpoint, and either a JSON body or
 * query parameters with a file. Each of the three package-private constructors fills only its own
 * fields and leaves the rest null. cacheable stays false and retryLimit stays 10 unless code in
 * the package changes them.
 */
package com.alnovo.codehospitality.repository.network;

import java.io.File;
import java.util.Map;

public class Action {

    String endpoint;
    Map queryParams;
    String body;
    String label;

    File file;

    Map fields;
    int methodCode;
    boolean cacheable = false;
    int retryLimit = 10;

    Action(int methodCode, String endpoint, Map queryParams, File file) {
        this.queryParams = queryParams;
        this.endpoint = endpoint;
        this.methodCode = methodCode;
        this.file = file;
    }

    Action(int methodCode, String endpoint, String body) {
        this.body = body;
        this.endpoint = endpoint;
        this.methodCode = methodCode;
    }

    Action(int methodCode, String endpoint, String body, String label) {
        this.body = body;
        this.endpoint = endpoint;
        this.methodCode = methodCode;
        this.label = label;
    }

    // 1 = PUT, 2 = GET, 3 = POST, 4 = DELETE, 5 = file upload
    String httpVerb() {
        switch (methodCode) {
            case 1: return "PUT";
            case 2: return "GET";
            case 3: return "POST";
            case 4: return "DELETE";
            case 5: return "UPLOAD_FILE";
        }
        // Any methodCode other than 1 to 5 falls through to here, so for example 0 yields "send".
        return "send";
    }
}
