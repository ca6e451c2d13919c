/*
 * Wraps a list of companies and flattens their categories into one list, stamping each category
 * with its owning company's id so that a category can later be matched back to its company.
 */
package com.lanmerix.cine.fragments.candy.category;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;

import java.util.ArrayList;

public class CategoryContainer implements Comparable<CategoryContainer> {

    private ArrayList<Company> listCompanies;

    public CategoryContainer(ArrayList<Company> listCompanies){
        this.listCompanies = listCompanies;
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    public ArrayList<Category> getListCategory(){
        ArrayList<Category> listCategories = new ArrayList<>();
        for (Company company : listCompanies){
            if (company.hasCategory()){
                for (Category category : company.getCategories()){
                    // Writes into the company's own Category objects, so the id stays set on them
                    // after this call.
                    category.setCompanyId(company.getId());
                }
                listCategories.addAll(company.getCategories());
            }
        }
        return listCategories;
    }

    @Override
    public int compareTo(CategoryContainer categoryContainer) {
        return 0;
    }
}
