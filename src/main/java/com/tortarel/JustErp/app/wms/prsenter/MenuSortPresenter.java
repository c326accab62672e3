/*
 * Turns grouped menu entries into one flat list of parents and their child entries, and hands the
 * result to the view. An entry is marked selected when a hot-list entry has the same href.
 * handleData queues the work under ACTION_CONVERT, and onConnection runs convertData with the two
 * lists in that order. onProcessData passes the list, or null, to onUpdateAllMenu, and onException
 * passes null. The remote-menu map is only stored for callers; the conversion does not read it.
 */
package com.tortarel.JustErp.app.wms.prsenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.small.BaseTaskPresenter;
import com.tortarel.JustErp.lib.small.IView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuSortPresenter extends BaseTaskPresenter {
  /**
   * Task code that tags the conversion in handleData and picks it out again in each callback.
   */
  public static final int ACTION_CONVERT = 17;
  private IMenuSortView mMenuView;
  public Map<String, MenuModel> mRemoteMenus; //远程菜单



  public MenuSortPresenter(IMenuSortView view) {
    mMenuView = view;
  }

  /**
   * 设置动态远程菜单
   *
   * @param remoteMenus 远程菜单
   */
  public void setDynamicRemoteMenus(Map<String, MenuModel> remoteMenus) {
    mRemoteMenus = remoteMenus;
  }

  /**
   * 处理菜单数据
   *
   * @param hotData    常用数据
   * @param sourceData 原始数据
   */
  public void handleData(List<NavInfo> hotData, List<List<NavInfo>> sourceData) {
    asyncTask(ACTION_CONVERT, hotData, sourceData);
  }

  /**
   * 常用数据是否包含该节点
   *
   * @param hotData 常用数据
   * @param node    节点
   */
  public boolean HotContainsNode(List<NavInfo> hotData, NavInfo node) {
    // A null or empty hot list selects nothing. Matching is by href only, and TextUtils.equals
    // treats two null hrefs as equal. node itself must not be null.
    if (hotData != null && !hotData.isEmpty()) {
      for (NavInfo info : hotData) {
        if (TextUtils.equals(info.getHref(), node.getHref())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override public Object onConnection(int api_Index, Object... parms) throws Exception {
    if (api_Index == ACTION_CONVERT) {
      return convertData((List<NavInfo>) parms[0], (List<List<NavInfo>>) parms[1]);
    }
    return super.onConnection(api_Index, parms);
  }

  @Override public void onProcessData(int api_Index, Object result, Object... parms)
      throws Exception {
    if (api_Index == ACTION_CONVERT) {
      List<NavInfo> data = null;
      if (result != null) {
        data = (List<NavInfo>) result;
      }
      mMenuView.onUpdateAllMenu(data);
    }
    super.onProcessData(api_Index, result, parms);
  }

  @Override public void onException(int api_Index, Exception e, Object... parms) {
    if (api_Index == ACTION_CONVERT) {
      mMenuView.onUpdateAllMenu(null);
    }
    super.onException(api_Index, e, parms);
  }

  /**
   * 数据转换
   *
   * @param hotData    常用数据
   * @param sourceData 原始数据
   * @return 转化结果
   */
  public List<NavInfo> convertData(List<NavInfo> hotData, List<List<NavInfo>> sourceData) {
    // Null or empty input yields null, not an empty list, so the view receives null in that case.
    if (sourceData == null || sourceData.isEmpty()) {
      return null;
    }
    // Order is kept: each parent is followed directly by its generated children, e.g. parent A
    // with items x, y gives A, x, y.
    List<NavInfo> allChoseData = new ArrayList<>();
    for (List<NavInfo> list : sourceData) {
      for (NavInfo info : list) {
        allChoseData.add(info);
        info.setSelected(HotContainsNode(hotData, info));
        // Nav entries read their children from the items array of their JSON. Each child takes
        // name, code as href, and isProxy, and records the parent's href.
        if (info.isNav()) {
          JSONArray items = info.getJsonObj().getJSONArray("items");
          for (int index = 0; index < items.size(); index++) {
            JSONObject nav = items.getJSONObject(index);
            String name = nav.getString("name");
            String href = nav.getString("code");
            boolean isProxy = nav.getBooleanValue("isProxy");

            NavInfo subNav = new NavInfo();
            // A leading @ is dropped from the display name, so @Stock becomes Stock.
            if (name.startsWith("@")) {
              name = name.substring(1);
            }
            subNav.setText(name);
            subNav.setProxy(isProxy);
            subNav.setHref(href);
            subNav.setNav(false);
            subNav.setParentHref(info.getHref());
            // Only the final array item is flagged last; with three items, index 2 gets true and 0
            // and 1 get false.
            if (index == items.size() - 1) {
              subNav.setLast(true);
            } else {
              subNav.setLast(false);
            }
            subNav.setSelected(HotContainsNode(hotData, subNav));
            allChoseData.add(subNav);
          }
        }
      }
    }
    return allChoseData;
  }

  public interface IMenuSortView extends IView {
    void onUpdateAllMenu(List<NavInfo> data);
  }
}
