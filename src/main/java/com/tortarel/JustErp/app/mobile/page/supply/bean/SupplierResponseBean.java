/*
 * Supplier choice with an id, a name and two flags. Equality and hashing use only supplier_id and
 * name, so changing isSelected or stock_out never changes set membership or map lookup.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.Arrays;

public class SupplierResponseBean {

    public int supplier_id ;
    public String name ;
    public boolean isSelected = false ;
    public boolean stock_out ;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a SupplierResponseBean.
        if (o == null || getClass() != o.getClass()) return false;
        SupplierResponseBean that = (SupplierResponseBean) o;
        // supplier_id is compared first with ==, so the name check runs only when the ids match.
        return supplier_id == that.supplier_id &&
                StringUtil.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal beans at equal
        // hashes; Arrays.hashCode counts a null name as 0.
        return Arrays.hashCode(new Object[]{supplier_id, name});
    }
}
