/*
 * Groups parameter key names into nested classes, one per business call, under Request. Response
 * is an empty holder. Both extend index classes whose contents appear nowhere here.
 */
package com.lorvivia.zjh.property.service.portBusiness;

public class HttpConstants extends BaseIndex {

    /**响应返回*/
    public final class Response extends ResponseIndex {
        
    }
    
    /**请求*/
    public final class Request extends RequstIndex {
        /**
         * Keys used by RequestAction.setHeatValue for its two POST parameters.
         */
        public final class HeatValue {
            public static final String MESSAGE_ID = "message_id";
            public static final String MANUAL_HEAT = "manual_heat";
        }

        public final class LoginName {
            public static final String LOG_NAME = "log_name";
        }
        public final class BuyFlower {
            public static final String NUMBER = "number";
            public static final String AMOUNT = "amount";
            public static final String PAY_TYPE = "pay_type";
        }
    }
}
