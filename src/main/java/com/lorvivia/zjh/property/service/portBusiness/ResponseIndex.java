package com.lorvivia.zjh.property.service.portBusiness;

/**
 * 响应字段常量的基类，见{@link HttpConstants.Response}
 */
public class ResponseIndex {
}
