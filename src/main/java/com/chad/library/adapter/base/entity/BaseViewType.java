/*
 * Declares an enum with no constants, so no value of it can ever exist.
 */
package com.chad.library.adapter.base.entity;

public enum BaseViewType {
    ;
}
