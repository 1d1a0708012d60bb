package net.allavia.sobacha.menu;

/**
 * アクション用インターフェース
 */
interface Action {
	/**
	 * アクションを実行する
	 */
	void perform();
}
