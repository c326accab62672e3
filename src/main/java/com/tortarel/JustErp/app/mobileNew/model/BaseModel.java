/*
 * Serializable base for response models exposing their UI data as T.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;

public abstract class BaseModel<T> implements Serializable {

    public abstract T getUIData();
}
