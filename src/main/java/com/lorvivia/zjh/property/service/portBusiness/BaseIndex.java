package com.lorvivia.zjh.property.service.portBusiness;

/**
 * 接口常量的基类，见{@link HttpConstants}
 */
public class BaseIndex {
}
