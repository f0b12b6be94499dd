package com.lorvivia.zjh.property.service.portBusiness;

/**
 * 请求参数常量的基类，见{@link HttpConstants.Request}
 */
public class RequstIndex {
}
