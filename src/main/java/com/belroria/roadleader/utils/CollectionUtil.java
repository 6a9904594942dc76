/*
 * Offers two collection helpers: removing every list element that matches a caller-supplied
 * predicate, and intersecting two string sets, with a null set treated as no constraint.
 */
package com.belroria.roadleader.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 集合工具类
 */
public class CollectionUtil {

    public interface DeleteCondition {
        /**
         * 判断List中的每个元素是否该删除
         * @param value 当前元素值
         * @return 如果需要删除则返回true，否则返回false
         */
        public boolean isSatisfy(Object value);
    }

    /**
     * 删除满足某一条件的元素
     * @param list 要删除元素的列表
     * @param dc 要删除的条件
     * @return 删除元素的数量
     */
    @SuppressWarnings("unchecked")
    public static int delete(List list, DeleteCondition dc) {
        int count = 0;
        if (dc == null) {
            throw new IllegalArgumentException("删除条件不能为空");
        }
        if (list == null || list.size() == 0) {
            // 列表为空，不需要删除
            return count;
        }
        // Indices are gathered first so the predicate always sees the list unchanged.
        List<Integer> delList = new ArrayList<Integer>();
        // 收集需要删除的下标
        for (int index = 0; index < list.size(); index++) {
            if (dc.isSatisfy(list.get(index))) {
                delList.add(index);
            }
        }
        if (delList.size() == 0) {
            // 不需要删除元素
            return count;
        }
        // 从后往前删除
        Collections.reverse(delList);
        for (int index : delList) {
            // index is an int, so this calls remove(int) by position, not remove(Object).
            list.remove(index);
        }
        count = delList.size();
        return count;
    }
    
    /**
     * 提取两个Set列表共有的元素
     * 
     * @param firSet
     * @param secSet
     * @return
     */
	public static Set<String> getSharedElement(Set<String> firSet,
			Set<String> secSet) {
		Set<String> retVal = null;
		// A null set means no restriction. The other set is returned as the same object, not a
		// copy, and the result is null only when both inputs are null. For example, null and {a,b}
		// gives that {a,b} object.
		if (firSet == null && secSet == null) {
			retVal = null;
		} else if (firSet == null) {
			retVal = secSet;
		} else if (secSet == null) {
			retVal = firSet;
		} else {
			retVal = new HashSet<String>(10);
			for (String element : firSet) {
				if (secSet.contains(element)) {
					retVal.add(element);
				}
			}
		}
		return retVal;
	}

}
