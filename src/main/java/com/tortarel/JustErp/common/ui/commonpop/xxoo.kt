/*
 * Declares an empty class with no members or behavior.
 */
package com.tortarel.JustErp.common.ui.commonpop

class xxoo
