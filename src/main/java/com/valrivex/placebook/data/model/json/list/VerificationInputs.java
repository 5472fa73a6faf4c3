/*
 * A single integer verification code, starting at 0.
 */
package com.valrivex.placebook.data.model.json.list;

public class VerificationInputs
{
	public int verificationCode;
	
	public VerificationInputs()
	{
		this.verificationCode = 0;
	}	
	
}
