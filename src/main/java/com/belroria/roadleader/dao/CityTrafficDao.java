/*
 * Holds one process-wide list of ItemMovie in a static field, which callers set and read directly,
 * with no copy or check.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.entity.ItemMovie;

import java.util.List;

public class CityTrafficDao {

	private static List<ItemMovie> allList;

	public static List<ItemMovie> getAllList() {
		return allList;
	}

	public static void setAllList(List<ItemMovie> allList) {
		CityTrafficDao.allList = allList;
	}
}
