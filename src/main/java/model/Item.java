package model;

/** An element collected along with annotations. */
public interface Item
{
}
