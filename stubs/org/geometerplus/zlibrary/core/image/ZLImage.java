// Stands in for FBReader's org.geometerplus.zlibrary.core.image.ZLImage: a book's picture (none here).
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}
