/*
 * Opens the recipe detail screen with isBakingRecipe set true after the parent's onCreate.
 */
package com.belleto.qihong.activity.recipe;

import android.os.Bundle;

public class RecipingDetailActivity extends RecipeDetailActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBakingRecipe = true;
	}

}
