/*
 * Serializable record of one product category, with its parent link, two leaf flags and a readable
 * toString.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public String cid;// : 类目ID
    public String name;// : 类目名称
    public String parent_cid;// : 父类目ID
    public boolean is_parent;// : 是否为父节点(含子节点的都是父节点)
    public String isLeaf;//是否有子节点  0 表示有子节点，1 表示无子节点

    /**
     * Quotes name and isLeaf but not the id fields, so a null name prints as name='null'.
     */
    @Override
    public String toString() {
        return "CategoryModel{" +
                "cid=" + cid +
                ", name='" + name + '\'' +
                ", parent_cid=" + parent_cid +
                ", is_parent=" + is_parent +
                ", isLeaf='" + isLeaf + '\'' +
                '}';
    }
}
