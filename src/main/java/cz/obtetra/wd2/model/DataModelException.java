/*
 * Checked exception for data-model errors, with the four standard Exception constructor forms.
 */
package cz.obtetra.wd2.model;

public class DataModelException extends Exception
{
	public DataModelException()
	{
		super();
	}

	public DataModelException( String detailMessage )
	{
		super( detailMessage );
	}

	public DataModelException( String detailMessage, Throwable throwable )
	{
		super( detailMessage, throwable );
	}

	public DataModelException( Throwable throwable )
	{
		super( throwable );
	}
}
