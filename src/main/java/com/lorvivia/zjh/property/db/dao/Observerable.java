/*
 * Keeps a plain list of DataObservers and passes each change list to every non-null one, in
 * registration order. Registering an observer twice delivers each change twice, and unregistering
 * removes only one copy.
 */
package com.lorvivia.zjh.property.db.dao;

import java.util.ArrayList;
import java.util.List;

public class Observerable {
	private List<DataObserver> observers = new ArrayList<DataObserver>();
	
	public void registerObserver(DataObserver observer) {
		observers.add(observer);
	}
	
	public void unRegisterObserver(DataObserver observer) {
		observers.remove(observer);
	}
	
	public void update(List<DataObserver.IDOperation> idOps) {
		for(DataObserver observer : observers) {
			if(observer != null) {
				observer.onChange(idOps);
			}
		}
	}
}
