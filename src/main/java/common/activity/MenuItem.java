/*
 * Items a MenuBar can show; Custom has no button there.
 */
package common.activity;

public enum MenuItem
{


	Information,
	ClearAll,
	Formulas,
	Custom,
	Rate,
	Pro,
	Settings,
	Facebook,
	Cart,
	WhatsNew;
	
}
