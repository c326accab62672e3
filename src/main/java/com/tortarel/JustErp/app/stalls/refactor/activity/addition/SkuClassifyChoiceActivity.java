/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tortarel.JustErp.app.stalls.refactor.activity.addition;

public class SkuClassifyChoiceActivity {}
