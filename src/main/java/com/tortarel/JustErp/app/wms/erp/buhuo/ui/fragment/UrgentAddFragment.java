/*
 * Deprecated, empty Fragment subclass with no members or behavior of its own.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.fragment;

import androidx.fragment.app.Fragment;

@Deprecated
public class UrgentAddFragment extends Fragment {
}
