/*
 * Declares an annotation for fields and methods that stays readable at runtime through reflection.
 * It carries a description, a detail text and a remote parameter key, and each has a default.
 */
package com.tortarel.JustErp.lib.logic.model.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口配置注解
 */
@Target({ElementType.FIELD, ElementType.METHOD})  // 标注注解可以被使用的地方
@Retention(RetentionPolicy.RUNTIME)               // 标注注解有效域
@Documented
public @interface WMSSettingAnnotation {
    //功能描述
    String description() default "待补充";
    // detail defaults to an empty string, while description and remoteKey have non-empty defaults.
    String detail() default "";
    /**
     * 远程参数对应key
     */
    String remoteKey() default "default";
}
