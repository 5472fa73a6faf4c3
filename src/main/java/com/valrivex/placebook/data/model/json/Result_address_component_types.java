/*
 * Declares no fields, so nothing from the JSON is kept when Gson reads into it.
 */
package com.valrivex.placebook.data.model.json;

public class Result_address_component_types
{
}
