// Stand-in for xUtils 2 (com.lidroid.xutils): a method `void m(View)` bound as click listener by ViewUtils.inject.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();

	/** Parent view ids, one per value (the last one serves the rest); 0 means no parent. */
	int[] parentId() default 0;
}
