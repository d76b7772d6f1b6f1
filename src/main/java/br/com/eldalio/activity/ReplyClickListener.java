/*
 * Switches the comments screen into reply mode for one comment: it relabels the post button,
 * records the parent comment id from the agent parts and opens the keyboard on the comment input.
 */
package br.com.eldalio.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.eldalio.R;

class ReplyClickListener implements View.OnClickListener {

	/**
	 * outer instance of comments load task
	 */
	final CommentsLoadTask commentsTask;

	/**
	 * comment agent split by ':'
	 */
	private final String[] agentParts;

	/**
	 * construct reply click listener
	 * 
	 * @param loadTask
	 * @param splitAgent
	 */
	ReplyClickListener(CommentsLoadTask loadTask, String[] splitAgent) {
		commentsTask = loadTask;
		agentParts = splitAgent;
	}

	@Override
	public void onClick(View view) {
		commentsTask.activity.postButton.setText(commentsTask.activity.getString(R.string.reply_comment));

		// Only an agent with exactly one colon sets parentId, e.g. "x:42" gives "42"; otherwise
		// whatever parentId held before is kept.
		if (agentParts.length == 2) {
			commentsTask.activity.parentId = agentParts[1];
		}

		InputMethodManager inputManager = (InputMethodManager) commentsTask.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentsTask.activity.commentInput, 0);
	}

}
