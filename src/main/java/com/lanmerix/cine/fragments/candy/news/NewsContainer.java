/*
 * Collects the items marked new from every category of every company, in that nested order, and
 * sorts them so unseen items come first. The candy adapter shows it as the news row.
 * storiesWasSeen marks an item as seen, and sortListItems must run again for that to change the
 * order.
 */
package com.lanmerix.cine.fragments.candy.news;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The new items of every company, the ones not yet seen first.
 */
public class NewsContainer implements Comparable<NewsContainer> {

    private ArrayList<Item> listItems = new ArrayList<>();

    public NewsContainer(ArrayList<Company> listCompanies) {
        for (Company company : listCompanies) {
            for (Category category : company.getCategories()) {
                for (Item item : category.getItems()) {
                    if (item.isNew()) {
                        listItems.add(item);
                    }
                }
            }
        }
        sortListItems();
    }

    public ArrayList<Item> getListItems() {
        return listItems;
    }

    public void sortListItems() {
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                // false sorts before true, and Collections.sort is stable. Example: seen, unseen,
                // seen becomes unseen, seen, seen, with each group keeping its company and
                // category order.
                return Boolean.compare(item1.isWasSeen(), item2.isWasSeen());
            }
        });
    }

    public void storiesWasSeen(Item item) {
        item.setWasSeen(true);
    }

    @Override
    public int compareTo(NewsContainer newsContainer) {
        return 0;
    }
}
