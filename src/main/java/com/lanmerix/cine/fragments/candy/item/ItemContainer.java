package com.lanmerix.cine.fragments.candy.item;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Flattens every company's categories into a single item list and tags each item with its company
 * id.
 */
public class ItemContainer implements Comparable<ItemContainer>  {

    private ArrayList<Item> listItems= new ArrayList<Item>();
    private ArrayList<Company> listCompanies;

    public ItemContainer(ArrayList<Company> listCompanies) {
        this.listCompanies = listCompanies;
        setupListItems();
    }

    private void setupListItems(){
        for (Company company : listCompanies) {
            for (Category category : company.getCategories()) {
                for (Item item : category.getItems()) {
                    // The company id is written into each item so the adapter can later find the
                    // company's icon for it.
                    item.setCompanyId(company.getId());
                }
                listItems.addAll(category.getItems());
            }
        }
    }


    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    /**
     * Every call sorts the shared list in place, selected items first, before returning it. Items
     * with the same quantity keep their order from one call to the next.
     */
    public ArrayList<Item> getListItems() {
        sortListItems();
        return listItems;
    }

    private void sortListItems(){
        // Reversed before and after the ascending sort, so equal items end in the order they had.
        Collections.reverse(listItems);
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(final Item object1, final Item object2) {
                return Integer.compare(object1.getQuantitySelect(), object2.getQuantitySelect());
            }
        });
        Collections.reverse(listItems);
    }

    @Override
    public int compareTo(ItemContainer itemContainer) {
        // Every container compares equal, so sorting containers never changes their order.
        return 0;
    }
}
