/*
 * Serializable book record, filled from server data or from the local books table. Its identity is
 * its id alone.
 */
package android.abook.entity;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {

	private static final long serialVersionUID = -526296930175507677L;

	/**
	 * 图书ID
	 */
	public int id;
	/**
	 * 书名
	 */
	public String name;
	/**
	 * 分类id
	 */
	public int category;
	/**
	 * 分类名
	 */
	public String category_name;
	/**
	 * 作者
	 */
	public String author;
	/**
	 * 状态为连续或完结
	 */
	public int state;

	public String state_name;

	public String summary;

	/**
	 * Filled by BookLocalHelper.getBookById. BookLocalHelper.getCagegoryBooks leaves it null.
	 */
	public List<Chapter> chapters;

	/**
	 * Two books are equal when their ids match, whatever their other fields hold. hashCode returns
	 * the id so that it stays consistent with this.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			return o instanceof Book && this.id == ((Book) o).id;
		}
	}

	@Override
	public int hashCode() {
		return this.id;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(id).append(";name=").append(name).append(";category=").append(category).append(";category_name=").append(category_name).append(";author=").append(author);
		return sb.toString();
	}

	/**
	 * Copies only id, name, category, category_name and author. state, state_name, summary and
	 * chapters stay at their defaults (0 or null).
	 */
	public Book copy() {
		Book book = new Book();
		book.id = this.id;
		book.name = this.name;
		book.category = this.category;
		book.category_name = this.category_name;
		book.author = this.author;
		return book;
	}
}
