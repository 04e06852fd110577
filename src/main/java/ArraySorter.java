class ArraySorter extends SortableList
{           
    final private EditHostDialog nameHandler;

    //comparison function that we are overriding
    public int compareItems(int i, int j)
    {
        // Entries must be Strings; a null entry or any other type will throw during comparison.
        return ((String)entries[i]).compareTo((String)entries[j]);                    
    } 

    ArraySorter(EditHostDialog callback)
    {
    	nameHandler = callback; // keep a reference to the dialog
    }    
}
