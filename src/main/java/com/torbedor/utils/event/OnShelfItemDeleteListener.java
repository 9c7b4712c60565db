/*
 * Callback that receives the list of book ids to delete from the shelf.
 */
package com.torbedor.utils.event;

import java.util.List;

public interface OnShelfItemDeleteListener {
	public void delete(List<String> bookIds);
}
