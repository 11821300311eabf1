/*
 * Plain holder for a category id, its name and an optional book list.
 */
package android.abook.entity;

import java.util.List;

public class Category {

	public int id;

	public String name;

	public List<Book> books;
}
