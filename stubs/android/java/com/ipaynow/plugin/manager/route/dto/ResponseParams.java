// Stand-in for the ipaynow payment SDK's ResponseParams (not served by any registry): the result
// of a pay; respCode 00 is paid.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
