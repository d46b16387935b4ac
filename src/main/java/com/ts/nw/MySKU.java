/*
 * Keeps a static registry of purchase product ids with the quantity each grants. initSKU fills it,
 * valueForSKU looks up an entry by id, and getAll returns the id set.
 */
package com.ts.nw;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySKU {

public static MySKU mysku;

static List<MySKU> myList = new ArrayList<MySKU>();

private static Set<String> SKUS = new HashSet<String>();

public static void initSKU(){
	// Only the id set is cleared; myList keeps earlier entries, and valueForSKU returns the first
	// match in list order.
	SKUS.clear();

	createSku("29", 20);
	createSku("30", 45);
	createSku("31", 70);
	createSku("32", 100);
	createSku("33", 130);
	createSku("34", 180);

	createSku("bingo.gems350", 350);
	createSku("bingo.gems800", 800);
	
	createSku("bingo.removead", 1);
}

public static void createSku(String sku, int nCoins){
	// A quantity of zero or below is stored as 1, so createSku("x", 0) grants 1.
	if(nCoins > 0)
		mysku = new MySKU(sku, nCoins);
	else{
		mysku = new MySKU(sku, 1);
	}

	myList.add(mysku);
	SKUS.add(mysku.getSku());
}

private String sku;

private int quantity;

public MySKU(String sku, int quantity) {
	this.sku = sku;
	this.quantity = quantity;
}

public static MySKU valueForSKU(String sku){
	for(MySKU item : myList){
		if(item.getSku().equals(sku))
			return item;
	}

	return null;
}

public String getSku() {
	return sku;
}

public int getQuantity() {
	return quantity;
}

public static Set<String> getAll() {
	// When the set is empty, this adds the default entry "29" with quantity 20, so the returned
	// set is never empty.
	if(SKUS.size() == 0){
		mysku = new MySKU("29", 20);	
		myList.add(mysku);
		SKUS.add(mysku.getSku());		
	}
	
	return SKUS;
}
}
